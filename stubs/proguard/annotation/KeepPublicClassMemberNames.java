/*
 * Stand-in for ProGuard's annotation library (not served by any Maven repository): a plain marker
 * annotation read only by a shrinker. It has no effect on the program.
 */
package proguard.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface KeepPublicClassMemberNames {
}
