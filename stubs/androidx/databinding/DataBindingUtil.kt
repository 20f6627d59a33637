// Stand-in for the data binding runtime (androidx.databinding), which no registry serves here: only
// DataBindingUtil.setContentView and ViewDataBinding. Like the mapper the data binding compiler
// generates, it builds the binding class named after the layout (big_smoke_loading_screen ->
// <package>.databinding.BigSmokeLoadingScreenBinding) on the layout's root view.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val name = activity.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        @Suppress("UNCHECKED_CAST")
        return Class.forName("${activity.packageName}.databinding.${name}Binding")
            .getConstructor(View::class.java).newInstance(root) as T
    }
}

abstract class ViewDataBinding(val root: View)
