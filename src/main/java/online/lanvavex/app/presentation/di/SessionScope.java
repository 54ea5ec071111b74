/*
 * Marks bindings as session-scoped with a javax.inject scope annotation kept at runtime.
 */
package online.lanvavex.app.presentation.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface SessionScope {
}
