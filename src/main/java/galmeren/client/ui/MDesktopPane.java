/*
 * A DocumentPane with nothing added; all tab handling is inherited.
 */
package galmeren.client.ui;

public class MDesktopPane extends DocumentPane {
}
