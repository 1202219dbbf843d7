/*
 * Applies a boolean state change to a target chosen by action. Action 0 treats the target as
 * MainFragment and applies a buffering flag. Any other action treats it as a Notifier.Subscription
 * and passes the state to its listener. The target must be of the matching type or the cast fails.
 */
package app.tv.screens;

import android.view.View;

import adapters.ChannelGridPage;
import app.source.ChannelSource;
import model.Channel;
import notify.Notifier;

import br.com.maxvibe.oletv.R;

/**
 * Tarefa
 */
public final class StateUpdateRunnable implements Runnable {

    /** Ação */
    public final int action;

    /** Componente alvo */
    public final Object target;

    /**
     * Novo estado
     */
    public final boolean state;

    /**
     * Construtor
     * @param i Ação
     * @param v Componente alvo
     * @param t Novo estado
     */
    public StateUpdateRunnable(final int i, final Object v, final boolean t) {
        action = i;
        target = v;
        state = t;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainFragment u = (MainFragment) target;
                // Nothing happens when the buffering flag already holds this value, so repeated
                // reports of the same state redraw nothing.
                if (u.buffering != state) {
                    u.buffering = state;
                    u.mediaMessage.setVisibility(View.GONE);
                    final ChannelSource media = u.player.getCurrentMedia();
                    if (media != null) {
                        // For a channel, the loading indicator is drawn on the channel's guide
                        // cells and the full-screen loading view stays hidden; other media use the
                        // full-screen view instead.
                        if (media.isChannel()) {
                            ChannelGuideFragment g = (ChannelGuideFragment) u.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
                            if (g != null) {
                                Channel channel = (Channel) media;
                                boolean buffering = u.buffering;
                                ChannelGridPage adapter = g.channelAdapter;
                                // Storing bufferingChannel and buffering on the adapter under the
                                // holders lock records the state even when no matching cell is
                                // visible.
                                synchronized (adapter.holders) {
                                    adapter.bufferingChannel = channel;
                                    adapter.buffering = buffering;
                                    // Atualiza as células do canal em todas as linhas visíveis
                                    for (ChannelGridPage.RowHolder row : adapter.holders.values()) {
                                        // Each row must hold at least six cells, and each cell's
                                        // tag must be a CellTag; only cells whose channel equals
                                        // the playing one change.
                                        for (int i = 0; i < 6; i++) {
                                            View cell = row.cells.getChildAt(i);
                                            if (channel.equals(((ChannelGridPage.CellTag) cell.getTag()).channel)) {
                                                if (buffering) {
                                                    ChannelGridPage.showLoading(cell);
                                                } else {
                                                    adapter.hideLoading(cell);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            u.loadingView.setVisibility(View.GONE);
                        } else {
                            // Non-channel media refresh the fragment's media state before showing
                            // or hiding the loading view according to state.
                            u.updateMediaState();
                            if (state) {
                                u.loadingView.setVisibility(View.VISIBLE);
                            } else {
                                u.loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            default:
                Notifier.Subscription subscription = (Notifier.Subscription) target;
                subscription.listener.onChanged(state);
        }
    }
}
