// Stand-in for Epic Fight: Layer, the client animation layers an animation can play on (one layer is modelled here).
package yesman.epicfight.api.client.animation;

public final class Layer {
    public enum LayerType {
        BASE_LAYER, COMPOSITE_LAYER
    }

    private Layer() {
    }
}
