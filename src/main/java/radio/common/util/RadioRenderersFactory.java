/*
 * Implements RenderersFactory with a constructor that accepts a Context and stores nothing.
 */
package radio.common.util;

import android.content.Context;

import d.a.b.a.RenderersFactory;

/**
 * The renderers factory handed to the player builder.
 */
public class RadioRenderersFactory implements RenderersFactory {

    public RadioRenderersFactory(Context context) {
    }
}
