/*
 * Static access point to localized messages for code that cannot have them injected. Spring builds
 * this component through the private constructor, which publishes it in a static field, and then
 * injects MessageHelperBean into a second static field. Every static lookup delegates to that
 * bean, so these calls depend on Spring having created and wired the component first. The optional
 * variants return the code itself when the message source has no entry for it.
 */
package com.valdador.pwfl.i18n;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Component;

@Component
public class MessageHelper {
	private static MessageHelper instance;
	private static MessageHelperBean bean;

	@Autowired
	public void setBean(MessageHelperBean bean) {
		MessageHelper.bean = bean;
	}

	private MessageHelper() {
		instance = this; 
	}
	
	public static MessageHelper getInstance() {
	    return instance;
	}
	
	public MessageSource getMessageSource() {
		return bean.getMessageSource();
	}
	
	public MessageSourceAccessor getMessageSourceAccessor() {
		return bean.getMessageSourceAccessor();
	}
	
	public static String getMessage(String code) {
		return bean.getMessage(code);
	}
	
	public static String getMessage(String code, Object... args) {
		return bean.getMessage(code, args);
	}

	public static String getMessage(String code, Locale locale, Object... args) {
		return bean.getMessage(code, locale, args);
	}

	/**
	 * Example: if no message exists for "order.title", the caller gets "order.title" back instead
	 * of a NoSuchMessageException.
	 */
	public static String getOptionalMessage(String code) {
		try {
			return bean.getMessage(code);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}
	
	public static String getOptionalMessage(String code, Object... args) {
		try {
			return bean.getMessage(code, args);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}
	
	public static String getOptionalMessage(String code, Locale locale, Object...  args) {
		try {
			return bean.getMessage(code, locale, args);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}
	
}
