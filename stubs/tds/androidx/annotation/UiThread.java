// Stand-in for the common library: the method must run on the UI thread.
package tds.androidx.annotation;

public @interface UiThread {
}
