// Stand-in for the SDK maker's common library (not served): the method must run on the UI thread.
package tds.androidx.annotation;

public @interface UiThread {
}
