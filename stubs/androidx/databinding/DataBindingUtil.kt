// Stand-in for androidx.databinding.DataBindingUtil: root tag "layout/foo_bar_0" -> <pkg>.databinding.FooBarBinding(View)
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : ViewDataBinding> bind(view: View): T? {
        // An untagged view gives null in this stub, whereas the library throws
        // IllegalArgumentException.
        val tag = view.tag as? String ?: return null
        val name = tag.removePrefix("layout/").removeSuffix("_0").split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        return Class.forName("${view.context.packageName}.databinding.${name}Binding").getConstructor(View::class.java).newInstance(view) as T
    }

    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attach: Boolean): T {
        val view = inflater.inflate(layoutId, parent, false)
        if (attach) parent?.addView(view)
        return bind(view)!!
    }
}
