/*
 * Wraps the injected MessageSource in a MessageSourceAccessor, built once in the constructor, and
 * exposes lookups by code with optional arguments and locale. Lookups without a locale use the
 * accessor's default locale; since none is set here, it comes from LocaleContextHolder for the
 * current thread. The optional variants catch NoSuchMessageException and return the code
 * unchanged, the same rule the static methods in MessageHelper keep.
 */
package com.valdador.pwfl.i18n;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Component;

@Component
public class MessageHelperBean {
	private MessageSource messageSource;
	private MessageSourceAccessor messageSourceAccessor;

	@Autowired
	public MessageHelperBean(MessageSource messageSource) {
		this.messageSource = messageSource;
		this.messageSourceAccessor = new MessageSourceAccessor(messageSource);
	}
	
	public String getMessage(String code) {
		return messageSourceAccessor.getMessage(code);
	}
	
	public String getMessage(String code, Object... args) {
		return messageSourceAccessor.getMessage(code, args);
	}

	/**
	 * MessageSourceAccessor takes the arguments before the locale, so the parameter order is
	 * swapped when passing them on.
	 */
	public String getMessage(String code, Locale locale, Object... args) {
		return messageSourceAccessor.getMessage(code, args, locale);
	}

	public String getOptionalMessage(String code) {
		try {
			return messageSourceAccessor.getMessage(code);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}
	
	public String getOptionalMessage(String code, Object... args) {
		try {
			return messageSourceAccessor.getMessage(code, args);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}
	
	public String getOptionalMessage(String code, Locale locale, Object...  args) {
		try {
			return messageSourceAccessor.getMessage(code, args, locale);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}
	
	public MessageSource getMessageSource() {
		return messageSource;
	}
	
	public MessageSourceAccessor getMessageSourceAccessor() {
		return messageSourceAccessor;
	}
	
}
