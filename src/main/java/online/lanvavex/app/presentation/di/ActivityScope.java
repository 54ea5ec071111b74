/*
 * Runtime-retained marker annotation with no members, placed on the car report component and its
 * presenter provider.
 */
package online.lanvavex.app.presentation.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}
