/*
 * Opens a message picked from the message list. The row's Message fills the view pane's title,
 * sent date and body, and that pane replaces the list pane, with focus on the pane's back button.
 * For a message whose readTime is 0, a TaskDispatcher task of kind 14 is also posted on the
 * MainFragment's handler.
 */
package app.tv.screens;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.dispatch.TaskDispatcher;
import app.model.Message;

import br.com.maxvibe.oletv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MessageSelectListener implements AdapterView.OnItemClickListener {
    public final MainFragment host;

    public MessageSelectListener(MainFragment mainFragment) {
        this.host = mainFragment;
    }

    @Override
    public final void onItemClick(AdapterView view, View view2, int i, long j) {
        MainFragment mainFragment = this.host;
        Message message = (Message) view2.getTag();
        StringBuilder sb = new StringBuilder();
        // sentAt is taken as epoch milliseconds and the pattern comes from the full_date_format
        // string. Only the first character is upper-cased, so the formatted result must not be
        // empty.
        String format = new SimpleDateFormat(mainFragment.getString(R.string.full_date_format), Locale.getDefault()).format(new Date(message.sentAt));
        sb.append(format.substring(0, 1).toUpperCase());
        sb.append(format.substring(1));
        String sb2 = sb.toString();
        ((TextView) mainFragment.menuView.findViewById(R.id.menuPaneViewMessage).findViewById(R.id.messageTitle)).setText(message.title);
        ((TextView) mainFragment.menuView.findViewById(R.id.menuPaneViewMessage).findViewById(R.id.messageSent)).setText(sb2);
        ((TextView) mainFragment.menuView.findViewById(R.id.menuPaneViewMessage).findViewById(R.id.messageContent)).setText(message.content);
        mainFragment.menuView.findViewById(R.id.menuPaneViewMessage).setVisibility(View.VISIBLE);
        // The pane keeps the Message and the back button keeps the clicked row as tags, for later
        // code to read back from those views.
        mainFragment.menuView.findViewById(R.id.menuPaneViewMessage).setTag(message);
        mainFragment.menuView.findViewById(R.id.messageBack).setTag(view2);
        mainFragment.menuView.findViewById(R.id.messageBack).requestFocus();
        mainFragment.menuView.findViewById(R.id.menuPaneMessages).setVisibility(View.GONE);
        // Only when readTime is 0 is the task queued 5000 ms later. It stays queued even if the
        // message is closed before then.
        if (message.readTime == 0L) {
            mainFragment.handler.postDelayed(new TaskDispatcher(mainFragment, 14, message), 5000L);
        }
    }
}
