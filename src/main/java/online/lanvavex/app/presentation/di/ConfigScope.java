/*
 * Declares a runtime-retained javax.inject scope annotation that Dagger components and bindings
 * can carry.
 */
package online.lanvavex.app.presentation.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigScope {
}
