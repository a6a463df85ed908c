package com.evvario;

import com.evvario.model.Alternative;
import com.leaf.health.HealthCheckState;

import org.jetbrains.annotations.NotNull;

import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * The getters of {@link Root}. They are declared in Java so that Kotlin callers read them as
 * properties ({@code root.statusFlow}, {@code root.status}) while implementers override them as
 * functions ({@code getStatusFlow()}).
 */
public interface RootFlows {
    @NotNull Root.Status getStatus();

    @NotNull StateFlow<Root.Status> getStatusFlow();

    @NotNull SharedFlow<Root.Error> getErrorFlow();

    @NotNull StateFlow<HealthCheckState> getHealthFlow();

    /** Download bytes, as Leaf gives them. */
    @NotNull StateFlow<String> getUsageRxFlow();

    /** Upload bytes, as Leaf gives them. */
    @NotNull StateFlow<String> getUsageTxFlow();

    @NotNull SharedFlow<Alternative> getServiceAlternativeFlow();

    @NotNull SharedFlow<Object> getDiagnosticResultFlow();
}
