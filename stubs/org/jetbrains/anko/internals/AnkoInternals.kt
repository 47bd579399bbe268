// Stand-in for Anko (org.jetbrains.anko; not served): starts an activity with the pairs as intent extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is ArrayList<*> -> if (value.all { it is Parcelable }) {
                    // An ArrayList whose items are all Parcelable, an empty one included, becomes
                    // a parcelable list extra in this stub, whereas Anko stores any ArrayList as
                    // Serializable.
                    @Suppress("UNCHECKED_CAST")
                    intent.putParcelableArrayListExtra(key, value as ArrayList<Parcelable>)
                } else {
                    intent.putExtra(key, value)
                }
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
