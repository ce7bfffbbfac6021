/*
 * Binds a menu item's click to a public method that takes one MenuItem, found by name through
 * reflection on the target object. The lookup happens once, in the constructor, and the method is
 * invoked on each click.
 */
package app.actionbar;

import android.view.InflateException;
import android.view.MenuItem;

import java.lang.reflect.Method;

// calls a handler method, looked up by name on the target, when the menu item is clicked
public final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
    public static final Class[] PARAM_TYPES = new Class[]{MenuItem.class};
    public final Object target;
    public final Method method;

    public MenuItemClickHandler(Object target, String methodName) {
        this.target = target;
        Class targetClass = target.getClass();

        try {
            this.method = targetClass.getMethod(methodName, PARAM_TYPES);
        } catch (Exception e) {
            // Any lookup failure, such as no public method of that name with a single MenuItem
            // parameter, is rethrown as InflateException with the original exception as its cause.
            InflateException ex = new InflateException("Couldn't resolve menu item onClick handler " + methodName + " in class " + targetClass.getName());
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            // A handler declared to return primitive boolean decides the click result; any other
            // return type, including void, counts as handled and yields true.
            if (this.method.getReturnType() == Boolean.TYPE) {
                return (Boolean) this.method.invoke(this.target, item);
            }
            this.method.invoke(this.target, item);
            return true;
        } catch (Exception e) {
            // Exceptions from the reflective call, including those thrown inside the handler,
            // surface unchecked.
            throw new RuntimeException(e);
        }
    }

}
