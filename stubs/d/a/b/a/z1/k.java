// Stand-in for the player engine's track selections, a listener parameter type.
package d.a.b.a.z1;

public class k {
}
