// Stand-in for Epic Fight: StunType, how hard a hit staggers its target.
package yesman.epicfight.world.damagesource;

public enum StunType {
    /**
     * Epic Fight's StunType has more constants than this stub.
     */
    NONE, SHORT, LONG, KNOCKDOWN
}
