/*
 * Empty abstract type with no members.
 */
package app.web;

public abstract class WebBase {

}
