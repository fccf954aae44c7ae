/*
 * Checks that ObserverButton, once given fields through watchEditTexts, is enabled only while
 * every field holds non-blank text, that it follows later edits, and that text already present
 * when watching starts counts at once.
 */
package com.vellanor.common.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galmelix.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverButtonTest {

    @Test
    public void enablesOnlyWhenEveryWatchedFieldIsFilled() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The change-password layout sets the button's styleable colours.
        View root = activity.getLayoutInflater().inflate(R.layout.fragment_old_pwd_update, null);
        // The views come from an inflated layout that is never attached to the activity; watching
        // text needs no attachment.
        ObserverButton button = root.findViewById(R.id.btnSubmit);
        EditText oldPwd = root.findViewById(R.id.update_pwd_old);
        EditText newPwd = root.findViewById(R.id.update_pwd_new);
        EditText affirm = root.findViewById(R.id.update_pwd_affirm);
        button.watchEditTexts(oldPwd, newPwd, affirm);
        assertFalse(button.isEnabled());

        oldPwd.setText("abc12345");
        newPwd.setText("abc123456");
        // Two filled fields out of three are not enough.
        assertFalse(button.isEnabled());
        affirm.setText("abc123456");
        assertTrue(button.isEnabled());

        // Whitespace counts as empty.
        newPwd.setText("   ");
        assertFalse(button.isEnabled());

        // Fields filled before they are watched count at once.
        ObserverButton other = new ObserverButton(activity);
        // newPwd is blank after the step above, so it is refilled before the second button starts
        // watching, and all three fields are filled at that moment.
        newPwd.setText("abc123456");
        other.watchEditTexts(oldPwd, newPwd, affirm);
        assertTrue(other.isEnabled());
    }
}
