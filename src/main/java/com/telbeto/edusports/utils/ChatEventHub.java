package com.telbeto.edusports.utils;

/**
 * Holds the bridge interface between a form web view (views.FormView) and the screen that shows it.
 * The form script calls these; each screen implements them, and may leave a call it has no use for
 * empty. Calls arrive on the script thread, so implementers post UI work to a handler.
 */
public final class ChatEventHub {

    private ChatEventHub() {
    }

    public interface ChatEventListener {
        void openSettings();

        void onViewReady();

        void onViewIdle();

        void scheduleRefresh();

        void closeScreen();

        void refresh();

        void openSearch();

        void setSaveButtonVisible(Boolean visible);

        /** The form's current field data (XML). */
        void setFormData(String formXmlData);

        /** Long toast. */
        void showMessage(String message);

        /** Short toast, skipped while another is showing. */
        void showMessageIfIdle(String message);

        void openChannel(String channelRef);

        void subscribeChannel(String channelRef);

        void dispatchText(String text);

        void requestCode(String code);

        void openKast(long serverKastId);

        void openPath(String path, String tag);

        void markAttendance(String first, String second);

        void setRecordField(String name, String value);

        /** Answered with the URL-encoded user descriptor (UserDataProvider and its aliases). */
        void openHashedLink(String first, String second);

        void openForm(String channelRef, String formCode);

        void openRecord(String recordId, String ref);

        /** Stores the request, then acts once permission 105 is granted. */
        void setLocationAlert(String first, String second);

        void showToast(String message, int length);

        void removeMedia(int mimeId, String fieldTag);

        /** Stores the request, then acts once permission 103 is granted. */
        void pickMedia(int mimeId, String fieldTag);

        /** As openHashedLink, with the descriptor for the given index. */
        void openClusterLink(String first, String second, int index);

        void pickMediaWithLimit(int mimeId, String fieldTag, int maxLength);

        /** The first value is a stored file URL, presigned before it goes back to the form. */
        void lookupChannel(String url, String second, String third, String fourth);

        void saveForm(String first, String second, String third, String fourth);

        void submitForm(String first, String second, String third, String fourth);

        void addToCart(String itemCode, String itemDesc, String quantity, String price, String currency);
    }
}
