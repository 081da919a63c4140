/*
 * Puts EmailEditText next to a plain EditText holding the same text, and checks that the plain
 * field builds context menu items while EmailEditText builds none.
 */
package com.bn.nook.email.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmailEditTextTest {
    @Test
    public void hasNoContextMenuWhereAPlainFieldHasOne() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText plain = new EditText(activity);
        EmailEditText field = new EmailEditText(activity, null);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(plain);
        layout.addView(field);
        activity.setContentView(layout);
        plain.setText("some text");
        field.setText("some text");
        // Lets pending main-looper work run so both fields are laid out before their menus are
        // built.
        ShadowLooper.idleMainLooper();

        assertTrue(contextMenuItems(plain) > 0);
        assertEquals(0, contextMenuItems(field));
    }

    /** The items of the context menu a touch at the start of the field asks for. */
    private static int contextMenuItems(EditText view) throws Exception {
        // ContextMenuBuilder is a hidden platform class, so it is created by reflection to give
        // createContextMenu a real menu to fill. menu.size() then counts the items that were
        // added.
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(view.getContext());
        view.showContextMenu(1, 1);
        view.createContextMenu(menu);
        return menu.size();
    }
}
