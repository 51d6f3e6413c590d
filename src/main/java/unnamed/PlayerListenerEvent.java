/*
 * Wraps a SimpleBasePlayer.State as a media3 ListenerSet.Event, with kind choosing which static
 * SimpleBasePlayer method hands that state to a listener. ListenerSet calls invoke once per
 * registered listener, so one instance notifies every Player.Listener about the same state. Kinds
 * 0 to 23 each map to a distinct method.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerListenerEvent implements ListenerSet.Event {
    public final int kind;
    /**
     * The state passed to every listener. It is final, so all listeners notified through one event
     * see the same object.
     */
    public final SimpleBasePlayer.State state;

    /**
     * The parameters come in the order state then kind, the reverse of the field order, and kind
     * is not range-checked here.
     */
    public PlayerListenerEvent(SimpleBasePlayer.State state, int i) {
        this.kind = i;
        this.state = state;
    }

    @Override
    public final void invoke(Object obj) {
        // Every branch casts the argument to Player.Listener, so an object of another type fails
        // with ClassCastException whatever the kind.
        switch (this.kind) {
            case 0:
                SimpleBasePlayer.Q(this.state, (Player.Listener) obj);
                break;
            case 1:
                SimpleBasePlayer.E(this.state, (Player.Listener) obj);
                break;
            case 2:
                SimpleBasePlayer.f(this.state, (Player.Listener) obj);
                break;
            case 3:
                SimpleBasePlayer.i(this.state, (Player.Listener) obj);
                break;
            case 4:
                SimpleBasePlayer.m(this.state, (Player.Listener) obj);
                break;
            case 5:
                SimpleBasePlayer.C(this.state, (Player.Listener) obj);
                break;
            case 6:
                SimpleBasePlayer.A(this.state, (Player.Listener) obj);
                break;
            case 7:
                SimpleBasePlayer.x(this.state, (Player.Listener) obj);
                break;
            case 8:
                SimpleBasePlayer.h(this.state, (Player.Listener) obj);
                break;
            case 9:
                SimpleBasePlayer.b(this.state, (Player.Listener) obj);
                break;
            case 10:
                SimpleBasePlayer.G(this.state, (Player.Listener) obj);
                break;
            case 11:
                SimpleBasePlayer.O(this.state, (Player.Listener) obj);
                break;
            case 12:
                SimpleBasePlayer.D(this.state, (Player.Listener) obj);
                break;
            case 13:
                SimpleBasePlayer.q(this.state, (Player.Listener) obj);
                break;
            case 14:
                SimpleBasePlayer.I(this.state, (Player.Listener) obj);
                break;
            case 15:
                SimpleBasePlayer.g(this.state, (Player.Listener) obj);
                break;
            case 16:
                SimpleBasePlayer.J(this.state, (Player.Listener) obj);
                break;
            case 17:
                SimpleBasePlayer.F(this.state, (Player.Listener) obj);
                break;
            case 18:
                SimpleBasePlayer.P(this.state, (Player.Listener) obj);
                break;
            case 19:
                SimpleBasePlayer.e(this.state, (Player.Listener) obj);
                break;
            case 20:
                SimpleBasePlayer.r(this.state, (Player.Listener) obj);
                break;
            case 21:
                SimpleBasePlayer.S(this.state, (Player.Listener) obj);
                break;
            case 22:
                SimpleBasePlayer.v(this.state, (Player.Listener) obj);
                break;
            case 23:
                SimpleBasePlayer.u(this.state, (Player.Listener) obj);
                break;
            default:
                // Covers kind 24 and above, plus negative kinds.
                SimpleBasePlayer.N(this.state, (Player.Listener) obj);
                break;
        }
    }
}
