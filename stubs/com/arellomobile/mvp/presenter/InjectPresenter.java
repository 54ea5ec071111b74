// Stand-in for Moxy 1.x (com.arellomobile.mvp.presenter): marks a presenter field; the checked-in binders do the binding.
package com.arellomobile.mvp.presenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Moxy's annotation also takes tag, type and presenterId.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface InjectPresenter {
}
