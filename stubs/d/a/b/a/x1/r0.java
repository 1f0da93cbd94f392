// Stand-in for the player engine's track groups, a listener parameter type.
package d.a.b.a.x1;

public class r0 {
}
