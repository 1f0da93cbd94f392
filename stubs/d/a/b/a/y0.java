// Stand-in for the player engine's playback parameters, a listener parameter type.
package d.a.b.a;

public class y0 {
}
