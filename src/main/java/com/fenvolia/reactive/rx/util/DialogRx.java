/*
 * Wraps callback-style dialogs as RxJava Singles. Each show method builds a Single, subscribed on
 * the main thread, that emits the chosen button, item or Boolean and fails with a CancelException
 * when the dialog is dismissed. The pickers (installed apps, icon packs, languages, notification
 * channels) turn each source object into a ListItem through an ArgCallable, show a list, then map
 * the selected id back to the source object. handleError and the consumer helpers log and toast
 * errors but stay silent on cancellation.
 */
package com.fenvolia.reactive.rx.util;

import dialogs.ChoiceDialog;
import dialogs.CustomDialog;
import dialogs.MessageDialog;
import dialogs.OkCancelDialog;
import dialogs.ProgressDialog;
import dialogs.SimpleDialog;
import dialogs.YesNoDialog;

import lists.IconNames;
import lists.ItemsDialog;
import lists.ListDialog;
import lists.ListItem;
import lists.ResourceNames;
import lists.SimpleListItem;

import iconpack.IconPack;
import iconpack.IconPackManager;

import errors.CancelException;

import rx.RxSchedulers;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import notifications.NotificationChannelFactory;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.callback.ArgCallable;
import app.callback.ResultCallable;

import com.fenvolia.common.App;
import com.fenvolia.common.AppInfo;
import com.fenvolia.common.CollectionUtil;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.TextToSpeechHelper;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.list.DialogListItems;
import com.fenvolia.common8.ApiLevel;
import com.fenvolia.common8.NotificationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class DialogRx {
    public enum ThreeChoices {
        one, two, three
    }

    /**
     * When source is non-null its Single supplies the app list instead of querying the device; a
     * non-null converter filters that list.
     */
    public static class InstalledAppsRequest {
        private ArgCallable converter;
        private ResultCallable source;
        private boolean showSystemApps;
        private boolean showUserApps;

        public InstalledAppsRequest(boolean showSystemApps, boolean showUserApps) {
            this.showSystemApps = showSystemApps;
            this.showUserApps = showUserApps;
        }

        public ResultCallable getSource() {
            return source;
        }

        public ArgCallable getConverter() {
            return converter;
        }

        public boolean isShowUserApps() {
            return showUserApps;
        }

        public boolean isShowSystemApps() {
            return showSystemApps;
        }
    }

    /**
     * showClose starts true, cancelable and closeOnOk start false, and the three button texts
     * start null; every value is passed straight to CustomDialog.
     */
    public static class DialogConfig {
        private Activity activity;
        private String title;
        private String okText;
        private String message;
        private String neutralText;
        private boolean cancelable;
        private boolean closeOnOk;
        private boolean showClose = true;
        private String cancelText;

        public DialogConfig(Activity activity, String title, String message) {
            this.activity = activity;
            this.title = title;
            this.message = message;
        }

        public Activity getActivity() {
            return activity;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getCancelText() {
            return cancelText;
        }

        public String getNeutralText() {
            return neutralText;
        }

        public String getOkText() {
            return okText;
        }

        public boolean isCloseOnOk() {
            return closeOnOk;
        }

        public boolean isShowClose() {
            return showClose;
        }

        public boolean isCancelable() {
            return cancelable;
        }
    }

    public enum DialogButton {
        Ok,
        Close
    }

    /**
     * selectedPosition starts at 0 and is passed to the list dialog as the initial position.
     */
    public static class ListDialogConfig {
        private ArgCallable converter;
        private String title;
        private Collection items;
        private boolean canBeFiltered;
        private int selectedPosition;

        public ListDialogConfig(String title, Collection items, ArgCallable converter) {
            this.title = title;
            this.items = items;
            this.converter = converter;
        }

        public boolean getCanBeFiltered() {
            return this.canBeFiltered;
        }

        public ArgCallable getConverter() {
            return this.converter;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        public Collection getItems() {
            return this.items;
        }

        public String getTitle() {
            return this.title;
        }

        public ListDialogConfig setCanBeFiltered(boolean canBeFiltered) {
            this.canBeFiltered = canBeFiltered;
            return this;
        }
    }

    public static Single selectInstalledApp(Activity activity, InstalledAppsRequest installedAppsRequest) {
        // The progress dialog appears when this method is called, not when the Single is
        // subscribed.
        ProgressDialog progressDialog = ProgressDialog.show(activity, "Getting installed apps...");
        return RxSchedulers.startInBackground().doFinally(progressDialog::dismiss).flatMap(value -> {
            InstalledApps result;
            ResultCallable source = installedAppsRequest.getSource();
            if (source != null) {
                // blockingGet holds the thread running this flatMap until the source Single
                // finishes.
                result = (InstalledApps) ((Single) source.call()).blockingGet();
            } else {
                result = Util.getInstalledApps(activity, installedAppsRequest.isShowUserApps(), installedAppsRequest.isShowSystemApps());
            }
            ArgCallable converter = installedAppsRequest.getConverter();
            if (converter != null) {
                // converter is handed to CollectionUtil.filter and the result is wrapped again as
                // InstalledApps.
                result = new InstalledApps(CollectionUtil.filter(result, converter));
            }

            // Dismissed here so the list dialog does not open beneath it; doFinally also dismisses
            // it on error or disposal.
            progressDialog.dismiss();
            return showListDialog(activity, new ListDialogConfig("Select App", result, item -> {
                AppInfo app = (AppInfo) item;
                return new SimpleListItem(app.getPackageName(), app.getAppName());
            }).setCanBeFiltered(true));
        });
    }

    /**
     * Fails with a fresh CancelException, which handleError treats as silent.
     */
    public static Single cancelSingle() {
        return Single.error(newCancelException());
    }

    public static void emitCancelIfActive(SingleEmitter singleEmitter) {
        // Skips the error once disposed, because onError on a disposed emitter is passed to
        // RxJava's global error handler instead.
        if (!singleEmitter.isDisposed()) {
            singleEmitter.onError(newCancelException());
        }
    }

    public static CancelException newCancelException() {
        return new CancelException();
    }

    public static Single showListDialog(Activity activity, ListDialogConfig config) {
        DialogListItems dialogListItems = new DialogListItems();
        ArgCallable converter = config.getConverter();
        String title = config.getTitle();
        Collection items = config.getItems();
        // Items whose ListItem has an empty id are left out of the dialog. A converter exception
        // fails the Single with that error before any dialog shows.
        for (Object item : items) {
            try {
                ListItem listItem = (ListItem) converter.call(item);
                if (Util.isNotEmpty(listItem.getId())) {
                    dialogListItems.add(listItem);
                }
            } catch (Exception e) {
                return Single.error(e);
            }

        }

        dialogListItems.setCanBeFiltered(config.getCanBeFiltered());
        // Maps the selection back by converting every item again and comparing ids. The first item
        // with an equal id wins, so among duplicates the earliest is returned, and no match gives
        // a cancel.
        return showListItemsDialog(activity, title, dialogListItems, config.getSelectedPosition()).flatMap(value -> {
            ListItem selected = (ListItem) value;
            for (Object item : items) {
                ListItem listItem = (ListItem) converter.call(item);
                if (Util.isNotEmpty(listItem.getId())) {
                    if (listItem.getId().equals(selected.getId())) {
                        return Single.just(item);
                    }
                }
            }
            return cancelSingle();
        });
    }

    public static Single showListItemsDialog(Activity activity, String title, DialogListItems list, Integer position) {
        return Single.create(singleEmitter -> ListDialog.show(activity, title, list, position, selected -> {
            // A null selection means the list was dismissed.
            if (selected != null) {
                singleEmitter.onSuccess(selected);
            } else {
                emitCancelIfActive(singleEmitter);
            }
        })).subscribeOn(RxSchedulers.mainThread());
    }

    public static Consumer errorConsumer() {
        return t -> handleError((Throwable) t);
    }

    /**
     * Returns true for null or cancellation. Any other error returns false, but only one with a
     * non-empty message is logged and toasted.
     */
    public static boolean handleError(Throwable th) {
        if (th == null) {
            return true;
        }
        if (th instanceof CancelException) {
            return true;
        }
        String message = th.getMessage();
        if (Util.isNotEmpty(message)) {
            Log.e("RxError", Log.getStackTraceString(th));
            Util.showToast(App.getContext(), message);
        }

        return false;
    }

    public static BiConsumer errorBiConsumer() {
        return (value, error) -> {
            Throwable th = (Throwable) error;
            // error is null when the Single succeeded, so nothing is reported.
            if (th != null) {
                handleError(th);
            }
        };
    }

    private static Single loadIconsForPack(Activity activity, IconPack pack) {
        ProgressDialog progressDialog = ProgressDialog.show(activity, "Loading icons in " + pack.label + "...");
        // toList waits for all of the pack's entries before the dialog opens. Each entry uses its
        // drawable name as both id and label, with an icon URI from ResourceNames.
        return pack.getEntries().doFinally(progressDialog::dismiss).toList().flatMap(list -> showListDialog(activity, new ListDialogConfig("Icon", (List) list, item -> {
            IconPack.IconEntry entry = (IconPack.IconEntry) item;
            String drawableName = entry.getDrawableName();
            return new ListItem(drawableName, drawableName, ResourceNames.getDrawableUri(pack.packageName, drawableName).toString());
        }).setCanBeFiltered(true)));
    }

    public static Single loadIconPacks(Activity activity) {
        return IconPackManager.getInstance().observeIconPacks(false).toList().flatMap(value -> {
            List list = (List) value;
            // A lone pack is returned without a chooser; an empty list goes to chooseItem, which
            // cancels.
            if (list.size() == 1) {
                return Single.just((IconPack) list.get(0));
            }
            return chooseItem(activity, "Choose Icon Pack", false, list, item -> {
                IconPack iconPack = (IconPack) item;
                String packageName = iconPack.packageName;
                return new ListItem(packageName, iconPack.label, IconNames.getAppIconUri(packageName).toString());
            });
        });
    }

    public static Single loadAvailableIconPacks(Activity activity) {
        ProgressDialog progressDialog = ProgressDialog.show(activity, "Loading available icon packs...");
        // Chooses a pack, then one of its icons, so the Single emits the selected
        // IconPack.IconEntry.
        return loadIconPacks(activity).doFinally(progressDialog::dismiss).flatMap(iconPack -> loadIconsForPack(activity, (IconPack) iconPack));
    }

    public static Single showOkCancelDialog(Activity activity, String message, String text, String title) {
        return Single.create(singleEmitter -> {
            OkCancelDialog.show(activity, message, text, title, value -> singleEmitter.onSuccess(value), () -> emitCancelIfActive(singleEmitter));
        }).subscribeOn(RxSchedulers.mainThread());
    }

    public static Single showCustomDialog(DialogConfig dialogConfig) {
        if (!CustomDialog.canShow(dialogConfig.getActivity(), dialogConfig.getTitle())) {
            // When CustomDialog.canShow refuses, Ok is emitted at once and no dialog appears.
            return Single.just(DialogButton.Ok);
        }

        boolean showClose = dialogConfig.isShowClose();
        return Single.create(singleEmitter -> {
            // The Close callback is passed only when showClose is set. The last callback emits
            // Close when closeOnOk is set and a cancel otherwise.
            new CustomDialog(dialogConfig.getActivity(), dialogConfig.getTitle(), dialogConfig.getOkText(), dialogConfig.getMessage(), dialogConfig.isCancelable(), showClose ? () -> singleEmitter.onSuccess(DialogButton.Close) : null, () -> singleEmitter.onSuccess(DialogButton.Ok), () -> {
                if (dialogConfig.isCloseOnOk()) {
                    singleEmitter.onSuccess(DialogButton.Close);
                    return;
                }
                emitCancelIfActive(singleEmitter);
            }, dialogConfig.getNeutralText(), dialogConfig.getCancelText()).show();
        }).subscribeOn(RxSchedulers.mainThread());
    }

    public static Single chooseLanguage(Activity activity, List list) {
        // Sorts the caller's list in place by display name. The item id is Locale.toString, for
        // example "en_US".
        Collections.sort(list, (Locale locale, Locale locale2) -> locale.getDisplayName().compareTo(locale2.getDisplayName()));
        return chooseItem(activity, "Choose Language", false, list, item -> {
            Locale locale = (Locale) item;
            return new ListItem(locale.toString(), locale.getDisplayName(), null);
        });
    }

    public static Single chooseNotificationChannel(Activity activity) {
        List<NotificationChannel> notificationChannels = NotificationInfo.getNotificationChannels();
        // With no channels, a toast is shown and a new low-importance channel is emitted without
        // asking the user.
        if (notificationChannels == null || notificationChannels.size() == 0) {
            Util.showToast(activity, "No notification channels exist yet. A new one will be created for you.");
            return Single.just(NotificationChannelFactory.create("Default Notifications", "Something", NotificationManager.IMPORTANCE_LOW));
        }
        return chooseItem(activity, "Notification Channel", false, notificationChannels, new ArgCallable() {
            public ListItem toListItem(NotificationChannel channel) {
                // The channel id is the item id and its name is the label.
                return new ListItem(channel.getId(), channel.getName().toString(), null);
            }

            @Override
            public Object call(Object arg) {
                return toListItem((NotificationChannel) arg);
            }
        });
    }

    public static Single showSimpleDialog(Activity activity, String title, String message) {
        return Single.create(singleEmitter -> {
            SimpleDialog.show(activity, title, message, () -> singleEmitter.onSuccess(Boolean.TRUE), () -> emitCancelIfActive(singleEmitter));
        }).subscribeOn(RxSchedulers.mainThread());
    }

    public static Single showMessageDialog(Context context, String title, String message) {
        return Single.create(singleEmitter -> {
            MessageDialog.show(context, title, message, () -> singleEmitter.onSuccess(Boolean.TRUE), () -> emitCancelIfActive(singleEmitter));
        }).subscribeOn(RxSchedulers.mainThread());
    }

    public static Single showItemsDialog(Activity activity, String title, boolean hideAddButton, DialogListItems listItems) {
        return Single.create(singleEmitter -> ItemsDialog.show(activity, title, listItems, o -> {
            ListItem listItem = (ListItem) o;
            if (listItem != null) {
                singleEmitter.onSuccess(listItem);
            } else {
                emitCancelIfActive(singleEmitter);
            }
        }, hideAddButton)).subscribeOn(RxSchedulers.mainThread());
    }

    public static Single chooseTtsLanguage(Activity activity) {
        return TextToSpeechHelper.getTextToSpeech(activity).flatMap(value -> {
            TextToSpeech textToSpeech = (TextToSpeech) value;
            List locales = new ArrayList();
            // getAvailableLanguages needs API 21, so older devices probe every JVM locale and keep
            // country and country-and-variant matches.
            if (ApiLevel.isBelow(Build.VERSION_CODES.LOLLIPOP)) {
                for (Locale locale : Locale.getAvailableLocales()) {
                    if (textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        locales.add(locale);
                    }
                }
            } else {
                // Newer devices ask the engine directly for its full set of languages.
                locales.addAll(textToSpeech.getAvailableLanguages());
            }
            return chooseLanguage(activity, locales);
        });
    }

    /**
     * Uses the no-filter setting and returns the sole item without a dialog when the collection
     * has exactly one element.
     */
    public static Single chooseItem(Activity activity, String title, boolean hideAddButton, Collection collection, ArgCallable collectionConverter) {
        return chooseItemFiltered(activity, title, hideAddButton, collection, collectionConverter, false);
    }

    public static Single chooseItemFiltered(Activity activity, String title, boolean hideAddButton, Collection collection, ArgCallable collectionConverter, boolean canBeFiltered) {
        return chooseItemInternal(activity, title, hideAddButton, collection, collectionConverter, canBeFiltered, true);
    }

    public static Single chooseItemInternal(Activity activity, String title, boolean hideAddButton, Collection collection, ArgCallable collectionConverter, boolean canBeFiltered, boolean returnFirstItemWhenOnlyOne) {
        // A null or empty collection cancels instead of opening an empty dialog.
        if (collection == null || collection.size() == 0) {
            return cancelSingle();
        }
        if (returnFirstItemWhenOnlyOne && collection.size() == 1) {
            return Single.just(collection.iterator().next());
        }
        DialogListItems listItems = new DialogListItems();

        for (Object obj : collection) {
            try {
                // Unlike showListDialog, items with empty ids are kept.
                listItems.add((ListItem) collectionConverter.call(obj));
            } catch (Exception e) {
                return Single.error(e);
            }
        }
        listItems.setCanBeFiltered(canBeFiltered);
        return showItemsDialog(activity, title, hideAddButton, listItems).flatMap(value -> {
            ListItem selected = (ListItem) value;
            for (Object obj : collection) {
                // Example: items a and b with ids "x" and "y"; choosing "y" emits b. A null id
                // from the converter throws here and fails the Single.
                if (((ListItem) collectionConverter.call(obj)).getId().equals(selected.getId())) {
                    return Single.just(obj);
                }
            }
            return cancelSingle();
        });
    }

    public static Single showThreeChoices(Context context, String title, String choice1, String choice2, String choice3, String choice4) {
        return Single.create(singleEmitter -> {
            // The three choice callbacks emit one, two and three in order, and dismissal cancels.
            Dialog3Choices.show(context, title, choice1, choice2, choice3, choice4, () -> singleEmitter.onSuccess(ThreeChoices.one), () -> singleEmitter.onSuccess(ThreeChoices.two), () -> singleEmitter.onSuccess(ThreeChoices.three), () -> emitCancelIfActive(singleEmitter));
        }).subscribeOn(RxSchedulers.mainThread());
    }

    public static Single showYesNoDialog(Activity activity, String title, String text, String trueButton, String falseButton) {
        return Single.create(singleEmitter -> {
            // The true button emits TRUE, the false button emits FALSE, and dismissal cancels.
            YesNoDialog.show(activity, title, text, trueButton, falseButton, () -> singleEmitter.onSuccess(Boolean.TRUE), () -> singleEmitter.onSuccess(Boolean.FALSE), () -> emitCancelIfActive(singleEmitter));
        }).subscribeOn(RxSchedulers.mainThread());
    }

    public static Single showChoiceDialog(Activity activity, String title, String text) {
        return showChoiceDialogWithFlag(activity, title, text, false);
    }

    public static Single showChoiceDialogWithFlag(Activity activity, String title, String text, boolean hideCancelButton) {
        return Single.create(singleEmitter -> {
            // hideCancelButton is passed to ChoiceDialog, and showChoiceDialog always passes
            // false.
            ChoiceDialog.show(activity, title, text, () -> singleEmitter.onSuccess(Boolean.TRUE), () -> singleEmitter.onSuccess(Boolean.FALSE), () -> emitCancelIfActive(singleEmitter), hideCancelButton);
        }).subscribeOn(RxSchedulers.mainThread());
    }
}
