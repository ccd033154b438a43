/*
 * Keeps the Spring application context in a static field so code outside Spring can reach it
 * through getContext; the field is filled by setter injection when Spring creates this component,
 * and stays null before that.
 */
package com.valdador.pwfl.i18n.utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SpringI18NUtils {

    private static ConfigurableApplicationContext instance;

    @Autowired
    public void setContext(ConfigurableApplicationContext context) {
        instance = context;
    }

    /**
     * @return the applicationContext
     */
    public static ConfigurableApplicationContext getContext() {
        return instance;
    }

}
