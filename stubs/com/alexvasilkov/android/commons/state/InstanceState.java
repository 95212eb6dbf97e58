/*
 * Stand-in for alexvasilkov android-commons' @InstanceState (not served here): marks the fields
 * that InstanceStateManager saves to and restores from a Bundle.
 */
package com.alexvasilkov.android.commons.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InstanceState {
}
