// Stand-in for the player engine's renderers factory type, which its player builder takes. The
// stand-in player renders nothing.
package d.a.b.a;

public interface RenderersFactory {
}
