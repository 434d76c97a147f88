/*
 * Runtime annotation on page methods that ties a view item id to the method registerPage maps.
 */
package com.cyvarix.framework;

import com.cyvarix.activity.BaseActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ListenerAdapter {
	int itemId() default -1;// viewId

	Class<? extends BaseActivity> forwardPage() default  BaseActivity.class;
	
	boolean useDefault() default false;
}
