/*
 * startFragment sends only the fragment's class name and bundle, and onCreate builds a new
 * instance through the FragmentFactory. The fragment therefore needs a public no-argument
 * constructor, and the passed instance is not reused. With a launcher, the start goes through the
 * Activity Result API, so the caller can receive a result.
 */
package com.jingling.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.*

// Hosts the fragment class named in the Intent, with its arguments, in the content FrameLayout.
class BaseReplaceFragmentActivity : FragmentActivity() {
    companion object {
        @JvmStatic
        fun startFragment(fragment: Fragment, activity: Activity, bundle: Bundle, launcher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(activity, BaseReplaceFragmentActivity::class.java).putExtra("fragment", fragment.javaClass.name).putExtra("args", bundle)
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState != null) return
        // Without a class name the activity finishes and returns.
        val f = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra("fragment") ?: return finish())
        f.arguments = intent.getBundleExtra("args")
        supportFragmentManager.beginTransaction().replace(android.R.id.content, f).commit()
    }
}
