// Stand-in for Epic Fight: AttackResult, how an attack on an entity resolves.
package yesman.epicfight.api.utils;

public record AttackResult(ResultType resultType, float damage) {
    public enum ResultType {
        SUCCESS, BLOCKED, MISSED
    }

    public static AttackResult success(float damage) {
        return new AttackResult(ResultType.SUCCESS, damage);
    }

    public static AttackResult blocked(float damage) {
        return new AttackResult(ResultType.BLOCKED, damage);
    }

    public boolean dealtDamage() {
        return resultType == ResultType.SUCCESS;
    }
}
