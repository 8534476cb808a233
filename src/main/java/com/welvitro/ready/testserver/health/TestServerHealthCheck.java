package com.welvitro.ready.testserver.health;

import com.codahale.metrics.health.HealthCheck;

import org.jdbi.v3.core.Jdbi;

/**
 * Healthy while the database answers.
 */
public class TestServerHealthCheck extends HealthCheck {

    private final Jdbi jdbi;

    public TestServerHealthCheck(Jdbi jdbi) {
        this.jdbi = jdbi;
    }

    @Override
    protected Result check() {
        Integer one = jdbi.withHandle(handle -> handle.createQuery("SELECT 1").mapTo(Integer.class).one());
        return one == 1 ? Result.healthy() : Result.unhealthy("The database gave no answer");
    }
}
