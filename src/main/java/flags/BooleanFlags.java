/*
 * Boxed Boolean constants naming the enabled and disabled flag states.
 */
package flags;

public final class BooleanFlags {
  public static final Boolean ENABLED = true;
  public static final Boolean DISABLED = false;
}
