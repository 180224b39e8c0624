/*
 * Opens a kast's PDF from the app's private files folder when its row says it is downloaded.
 */
package com.telbeto.edusports.views;

import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;

/** Opens a kast's downloaded document, files/LK/&lt;channel&gt;/&lt;kast&gt;.pdf. */
class PdfIconClickListener implements View.OnClickListener {
    final FileItemView owner;

    PdfIconClickListener(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until the row is marked downloaded.
        if (owner.downloaded)
            AppCore.AppState.openLocalFile(owner.context, owner.context.getFilesDir() + "/LK/" + owner.chatId + "/" + owner.messageId + ".pdf");
    }
}
