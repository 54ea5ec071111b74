// Stand-in for Moxy 1.x (com.arellomobile.mvp), whose served builds lack the API the checked-in generated code calls: marks a presenter that has a view state.
package com.arellomobile.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no value or view attribute, unlike Moxy's annotation, which can name a view state class and
 * a view.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface InjectViewState {
}
