/*
 * Drives the Rx dialog helpers on a Robolectric BlankActivity. Each test subscribes to a Single
 * and idles the main looper so the dialog shows. It then clicks a button, list row or view, or
 * cancels, and checks the emitted value or error. In the helpers, open subscribes and idles, and
 * dialog returns the newest AlertDialog. press clicks a button and returns the first value or else
 * the first error. list takes the last child of the dialog's custom view.
 */
package com.fenvolia.reactive.rx.util;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvolia.common.AppInfo;
import com.fenvolia.common.dialogs.list.DialogListItems;
import com.fenvolia.reactive.BlankActivity;

import errors.CancelException;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import lists.ListDialog;
import lists.ListItem;
import lists.SimpleListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DialogRxTest {
    private final BlankActivity activity = Robolectric.buildActivity(BlankActivity.class).setup().get();

    /**
     * Runs pending main-looper work, where dialogs are shown and click callbacks are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TestObserver<Object> open(Single single) {
        TestObserver<Object> observer = single.test();
        idle();
        return observer;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Object press(TestObserver<Object> observer, int button) {
        dialog().getButton(button).performClick();
        idle();
        // Returns the first value if there is one, otherwise the first error, so callers can
        // compare against either; with neither, the get on the empty error list throws.
        return observer.values().isEmpty() ? observer.errors().get(0) : observer.values().get(0);
    }

    /**
     * Unchecked cast to the type the caller names; a wrong type shows up as a ClassCastException
     * where the result is used.
     */
    private static <T extends View> T content() {
        return (T) shadowOf(dialog()).getView();
    }

    private static ListView list() {
        ViewGroup content = content();
        // The list is taken as the last child of the content view, after any filter field above
        // it.
        return (ListView) content.getChildAt(content.getChildCount() - 1);
    }

    private static void pick(int index) {
        // The view is null and the index is used both as the position and as the id.
        list().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void buttonsEmitTheirValues() {
        // The positive button emits true for the simple, message and yes/no dialogs.
        assertEquals(true, press(open(DialogRx.showSimpleDialog(activity, "t", "m")), BUTTON_POSITIVE));
        assertEquals(true, press(open(DialogRx.showMessageDialog(activity, "t", "m")), BUTTON_POSITIVE));
        assertEquals(true, press(open(DialogRx.showYesNoDialog(activity, "t", "m", "Y", "N")), BUTTON_POSITIVE));
        assertEquals(false, press(open(DialogRx.showYesNoDialog(activity, "t", "m", "Y", "N")), BUTTON_NEGATIVE));
        // In a choice dialog the negative button means false, while the neutral button ends with
        // CancelException.
        assertEquals(false, press(open(DialogRx.showChoiceDialog(activity, "t", "m")), BUTTON_NEGATIVE));
        assertTrue(press(open(DialogRx.showChoiceDialog(activity, "t", "m")), BUTTON_NEUTRAL) instanceof CancelException);
        open(DialogRx.showChoiceDialogWithFlag(activity, "t", "m", true));
        // With the flag set, the neutral button is hidden.
        assertEquals(View.GONE, dialog().getButton(BUTTON_NEUTRAL).getVisibility());
        DialogRx.DialogConfig config = new DialogRx.DialogConfig(activity, "t", "m");
        assertEquals(DialogRx.DialogButton.Ok, press(open(DialogRx.showCustomDialog(config)), BUTTON_POSITIVE));
        assertEquals(DialogRx.DialogButton.Close, press(open(DialogRx.showCustomDialog(config)), BUTTON_NEUTRAL));
        TestObserver<Object> text = open(DialogRx.showOkCancelDialog(activity, "m", "old", "t"));
        // The text dialog's content view is its edit field; the typed text replaces the initial
        // value old and is emitted on OK.
        DialogRxTest.<EditText>content().setText("new");
        assertEquals("new", press(text, BUTTON_POSITIVE));
        TestObserver<Object> three = open(DialogRx.showThreeChoices(activity, "t", "a", "b", "c", "Cancel"));
        // Clicking the second child of the three-choice content emits ThreeChoices.two.
        DialogRxTest.<ViewGroup>content().getChildAt(1).performClick();
        idle();
        three.assertValue(DialogRx.ThreeChoices.two);
        assertTrue(press(open(DialogRx.showThreeChoices(activity, "t", "a", "b", "c", "Cancel")), BUTTON_NEGATIVE) instanceof CancelException);
        // After the activity is finishing, showCustomDialog emits Ok straight away without any
        // click.
        activity.finish();
        open(DialogRx.showCustomDialog(config)).assertValue(DialogRx.DialogButton.Ok);
    }

    @Test
    public void dismissingEmitsCancel() {
        TestObserver<Object> observer = open(DialogRx.showSimpleDialog(activity, "t", "m"));
        // Cancelling the dialog, as back or an outside tap would, ends the Single with
        // CancelException.
        dialog().cancel();
        idle();
        observer.assertError(CancelException.class);
        observer = open(DialogRx.chooseItem(activity, "t", true, Arrays.asList("a", "b"), s -> new SimpleListItem((String) s, (String) s)));
        dialog().cancel();
        idle();
        observer.assertError(CancelException.class);
        // handleError returns true for a cancel and false for any other error tried here.
        assertTrue(DialogRx.handleError(new CancelException()));
        assertFalse(DialogRx.handleError(new RuntimeException("boom")));
    }

    /**
     * Shadow that makes the TTS engine report German and English as its available languages.
     */
    @Implements(TextToSpeech.class)
    public static class TtsLanguages extends ShadowTextToSpeech {
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return new HashSet<>(Arrays.asList(Locale.GERMAN, Locale.ENGLISH));
        }
    }

    @Test
    @Config(shadows = TtsLanguages.class)
    public void chooseItemMapsTheClickBackToTheItem() {
        TestObserver<Object> observer = open(DialogRx.chooseItem(activity, "t", true, Arrays.asList("a", "b"), s -> new SimpleListItem((String) s, "label " + s)));
        // Rows show the label built by the mapper, not the raw string.
        assertEquals("label b", list().getAdapter().getItem(1).toString());
        pick(1);
        observer.assertValue("b");
        // A one-item list emits its item without a click.
        open(DialogRx.chooseItem(activity, "t", true, Arrays.asList("only"), s -> null)).assertValue("only");
        // An empty list ends in CancelException.
        open(DialogRx.chooseItem(activity, "t", true, new ArrayList(), s -> null)).assertError(CancelException.class);
        // An exception thrown by the item mapper becomes the Single's error.
        open(DialogRx.chooseItem(activity, "t", true, Arrays.asList("a", "b"), s -> {
            throw new IllegalStateException();
        })).assertError(IllegalStateException.class);
        // chooseTtsLanguage lists the engine's languages through chooseLanguage, sorted by name.
        observer = open(DialogRx.chooseTtsLanguage(activity));
        // Completes the engine's initialization by hand with SUCCESS so the language list can be
        // built.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        pick(0);
        // English sorts before German, so row 0 gives Locale.ENGLISH.
        observer.assertValue(Locale.ENGLISH);
        observer = open(DialogRx.chooseNotificationChannel(activity));
        // The channel dialog emits a value right after opening, with no click, and that channel is
        // Default Notifications.
        assertEquals("Default Notifications", ((NotificationChannel) observer.values().get(0)).getId());
    }

    @Test
    public void filterableListAndAddButton() {
        DialogListItems items = new DialogListItems();
        items.add(new ListItem("1", "one", null));
        // Marking the items filterable puts an EditText as the first child of the content, above
        // the list.
        items.setCanBeFiltered(true);
        TestObserver<Object> observer = open(DialogRx.showListItemsDialog(activity, "t", items, 0));
        assertTrue(DialogRxTest.<ViewGroup>content().getChildAt(0) instanceof EditText);
        pick(0);
        assertEquals("1", ((ListItem) observer.values().get(0)).getId());
        observer = open(DialogRx.showItemsDialog(activity, "t", false, items));
        // The neutral button opens a text entry; the typed text becomes the label of the ListItem
        // emitted on OK.
        dialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        DialogRxTest.<EditText>content().setText("added");
        assertEquals("added", ((ListItem) press(observer, BUTTON_POSITIVE)).getLabel());
        // An exception thrown from the config's lambda becomes the error.
        open(DialogRx.showListDialog(activity, new DialogRx.ListDialogConfig("t", items, i -> {
            throw new IllegalStateException();
        }))).assertError(IllegalStateException.class);
    }

    @Test
    public void selectInstalledAppListsApps() throws Exception {
        TestObserver<Object> observer = open(DialogRx.selectInstalledApp(activity, new DialogRx.InstalledAppsRequest(false, true)));
        // The app list arrives asynchronously, so the test idles and sleeps until the newest
        // dialog is a ListDialog, for at most 1000 rounds.
        for (int i = 0; i < 1000 && !(dialog() instanceof ListDialog); i++) {
            idle();
            Thread.sleep(2);
        }
        int index = 0;
        // Rows are labelled with app names; the scan stops at this app's own row.
        while (!list().getAdapter().getItem(index).toString().equals("AutoApps")) {
            index++;
        }
        pick(index);
        assertEquals("com.fenvolia.autoapps", ((AppInfo) observer.values().get(0)).getPackageName());
    }
}
