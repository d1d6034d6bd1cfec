/*
 * Records one detected attack: its name, category, severity and optional payload, plus whether it
 * was blocked.
 */
package com.zoho.security.core.attack;

import com.zoho.security.core.event.WAFOrgEvent;

public class Attack {
    private final String attackName;
    private final AttackMeta attackMeta;
    private final WAFOrgEvent.SEVERITY_TYPE severity;
    /**
     * Null when built with the three-argument constructor.
     */
    private final String payload;
    private boolean blocked;

    public Attack(String attackName, AttackMeta attackMeta, WAFOrgEvent.SEVERITY_TYPE severity, String payload) {
        this.attackName = attackName;
        this.attackMeta = attackMeta;
        this.severity = severity;
        this.payload = payload;
    }

    public Attack(String attackName, AttackMeta attackMeta, WAFOrgEvent.SEVERITY_TYPE severity) {
        this(attackName, attackMeta, severity, null);
    }

    /**
     * Marks the attack as blocked. Once set, the flag cannot be cleared.
     */
    public void blocked() {
        this.blocked = true;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public AttackMeta getAttackMeta() {
        return attackMeta;
    }

    public String getAttackName() {
        return attackName;
    }

}
