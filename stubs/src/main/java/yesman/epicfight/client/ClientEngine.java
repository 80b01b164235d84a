// Stand-in for Epic Fight: ClientEngine, Epic Fight's client side (present on the client).
package yesman.epicfight.client;

public final class ClientEngine {
    private static final ClientEngine INSTANCE = new ClientEngine();

    private ClientEngine() {
    }

    public static ClientEngine getInstance() {
        return INSTANCE;
    }
}
