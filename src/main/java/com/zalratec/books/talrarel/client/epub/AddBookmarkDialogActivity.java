/*
 * Shows a dialog for saving a bookmark at the top of the current reader page, with text the user
 * can edit. On creation it reads the start cursor of the FBReader text view and builds a preview
 * from the words that follow it. If there is no preview, it uses a string resource instead.
 * Confirm saves a Bookmark at the start cursor of that moment with the edited text, and cancel
 * just closes the dialog.
 */
package com.zalratec.books.talrarel.client.epub;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.books.talrarel.ui.R;

import org.geometerplus.fbreader.fbreader.FBReader;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextElement;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWord;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class AddBookmarkDialogActivity extends Activity {

    /**
     * Starts with the preview text; on confirm, its current content becomes the bookmark text.
     */
    private EditText mBookmarkTextEditor;
    private Button mConfirmButton;
    private Button mCancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_bookmark_dialog);
        super.onCreate(savedInstanceState);

        // Stays null when the cursor is missing or null, which sends it to the resource fallback
        // below.
        String bookmarkText = null;
        FBReader fbreader = (FBReader) ZLApplication.Instance();
        final ZLTextView textView = fbreader.getTextView();
        // This is the first position shown on the page; addBookmark reads it again when the user
        // confirms.
        ZLTextWordCursor cursor = textView.getStartCursor();
        if ((cursor != null) && (!cursor.isNull())) {
            bookmarkText = createBookmarkText(cursor);
        }

        if (TextUtils.isEmpty(bookmarkText)) {
            bookmarkText = getText(R.string.no_bookmark_text).toString();
        }

        mConfirmButton = (Button) findViewById(R.id.btn_confirm);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);

        mConfirmButton.setOnClickListener(mBtnOnClickListener);
        mCancelButton.setOnClickListener(mBtnOnClickListener);

        mBookmarkTextEditor = (EditText) findViewById(R.id.bookmark_text_editor);
        mBookmarkTextEditor.setText(bookmarkText);
    }

    // Builds a short preview text from the words following the cursor.
    private String createBookmarkText(ZLTextWordCursor cursor) {
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(cursor);
        // builder holds finished sentences, sentenceBuilder gathers clauses up to the end of a
        // sentence, and phraseBuilder gathers words since the last punctuation mark.
        final StringBuilder builder = new StringBuilder();
        StringBuilder sentenceBuilder = new StringBuilder();
        StringBuilder phraseBuilder = new StringBuilder();

        // The loop stops after 20 words or 3 counted sentences, whichever comes first.
        final int maxWords = 20;
        final int maxSentences = 3;
        int wordCounter = 0;
        int sentenceCounter = 0;
        // The word count at the moment the last sentence was moved into builder; the tail check
        // after the loop uses it.
        int storedWordCounter = 0;
        boolean lineIsNonEmpty = false;
        boolean appendLineBreak = false;
        mainLoop:
        while (wordCounter < maxWords && sentenceCounter < maxSentences) {
            // At the end of a paragraph, pending text is flushed as one sentence and a line break
            // is queued for the next one. The walk stops when no paragraph follows, or when text
            // exists and the next paragraph ends a section.
            while (wordCursor.isEndOfParagraph()) {
                if (!wordCursor.nextParagraph()) {
                    break mainLoop;
                }
                if ((builder.length() > 0)
                        && wordCursor.getParagraphCursor().isEndOfSection()) {
                    break mainLoop;
                }
                if (phraseBuilder.length() > 0) {
                    sentenceBuilder.append(phraseBuilder);
                    phraseBuilder.delete(0, phraseBuilder.length());
                }
                if (sentenceBuilder.length() > 0) {
                    if (appendLineBreak) {
                        builder.append("\n");
                    }
                    builder.append(sentenceBuilder);
                    sentenceBuilder.delete(0, sentenceBuilder.length());
                    ++sentenceCounter;
                    storedWordCounter = wordCounter;
                }
                lineIsNonEmpty = false;
                appendLineBreak = (builder.length() > 0);
            }
            // Elements that are not words are skipped; only the cursor moves on.
            final ZLTextElement element = wordCursor.getElement();
            if (element instanceof ZLTextWord) {
                final ZLTextWord word = (ZLTextWord) element;
                if (lineIsNonEmpty) {
                    phraseBuilder.append(" ");
                }
                phraseBuilder.append(word.Data, word.Offset, word.Length);
                ++wordCounter;
                lineIsNonEmpty = true;

                // The last character decides what happens. Example: "Hello," moves into
                // sentenceBuilder, then "world." completes the sentence, so builder gets "Hello,
                // world.", sentenceCounter becomes 1 and storedWordCounter becomes 2.
                switch (word.Data[word.Offset + word.Length - 1]) {
                    case '.':
                    case '!':
                    case '?':
                        ++sentenceCounter;
                        if (appendLineBreak) {
                            builder.append("\n");
                            appendLineBreak = false;
                        }
                        sentenceBuilder.append(phraseBuilder);
                        phraseBuilder.delete(0, phraseBuilder.length());
                        builder.append(sentenceBuilder);
                        sentenceBuilder.delete(0, sentenceBuilder.length());
                        storedWordCounter = wordCounter;
                        break;
                    case ',':
                    case ':':
                    case ';':
                    case ')':
                        sentenceBuilder.append(phraseBuilder);
                        phraseBuilder.delete(0, phraseBuilder.length());
                        break;
                }
            }
            wordCursor.nextWord();
        }

        // The unfinished tail is kept only when fewer than 4 words were stored. The tail is
        // sentenceBuilder if it has text, and phraseBuilder otherwise. Example: 20 words with no
        // punctuation leave storedWordCounter at 0, so all 20 words are appended.
        if (storedWordCounter < 4) {
            if (sentenceBuilder.length() == 0) {
                sentenceBuilder.append(phraseBuilder);
            }
            if (appendLineBreak) {
                builder.append("\n");
            }
            builder.append(sentenceBuilder);
        }

        // Because of the ellipsis, this method never returns an empty string.
        builder.append("...");
        return builder.toString();
    }

    /**
     * Reads the start cursor again at click time, so the bookmark marks the page shown now;
     * nothing is saved when that cursor is null.
     */
    private void addBookmark(String bookmarkText) {
        final FBReader fbreader = (FBReader) ZLApplication.Instance();
        final ZLTextView textView = fbreader.getTextView();
        final ZLTextWordCursor cursor = textView.getStartCursor();
        if (!cursor.isNull()) {
            final Bookmark bookmark = new Bookmark(
                    fbreader.Model.Book, bookmarkText, textView.getModel().getId(), cursor
            );
            bookmark.save();
        }
    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private final View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_confirm) {
                String bookmarkText = mBookmarkTextEditor.getText().toString();
                // Empty text keeps the dialog open and shows a warning instead of saving.
                if(!TextUtils.isEmpty(bookmarkText)) {
                    addBookmark(bookmarkText);
                    Toast successToast = Toast.makeText(AddBookmarkDialogActivity.this, "Bookmark was added.", Toast.LENGTH_LONG);
                    successToast.show();
                    finish();
                } else {
                    Toast.makeText(AddBookmarkDialogActivity.this, R.string.bookmark_text_empty_warning, Toast.LENGTH_LONG).show();
                }
            } else if(v.getId() == R.id.btn_cancel) {
                finish();
            }
        }

    };
}
