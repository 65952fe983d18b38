/*
 * Sets up the edit-text role (kind 7): it keeps the EditText, attaches an EditTextWatcher as its
 * text-change listener, and installs a single process-wide EditableFactory on the view. The
 * factory is created once with double-checked locking on EditableFactory.lock. While it is being
 * created, DynamicLayout's nested ChangeWatcher class is looked up; if that lookup fails,
 * watcherClass simply stays unset.
 */
package app.push

import android.widget.EditText
import mapevents.InfoWindowClickListener
import mapevents.InfoWindowContentProvider
import mapevents.InfoWindowLongClickListener
import mapevents.MapLoadedListener
import mapevents.MarkerClickListener
import notifications.PushNotificationProvider
import providers.ObjectProvider
import textinput.EditTextWatcher
import textinput.EditableFactory

// Left out of the build: PushHandler's edit-text role (kind 7: emoji2's EmojiEditTextHelper internals); nothing in the app reaches it.
class PushHandler : InfoWindowClickListener, MarkerClickListener, InfoWindowContentProvider,
    InfoWindowLongClickListener, MapLoadedListener, ObjectProvider, PushNotificationProvider {

    constructor(view: EditText) {
        kind = 7
        primary = view
        val listener = EditTextWatcher(view)
        secondary = listener
        view.addTextChangedListener(listener)
        // The outer check skips the lock once the factory exists. The inner check stops two
        // threads that both saw null from each creating a factory.
        if (EditableFactory.instance == null) {
            synchronized(EditableFactory.lock) {
                if (EditableFactory.instance == null) {
                    val factory = EditableFactory()
                    try {
                        EditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            EditableFactory::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                        // The watcher class is optional; the factory works without it.
                    }
                    // instance is assigned only after the watcherClass lookup has been tried, so
                    // other threads never see a factory before that attempt.
                    EditableFactory.instance = factory
                }
            }
        }
        view.setEditableFactory(EditableFactory.instance)
    }
}
