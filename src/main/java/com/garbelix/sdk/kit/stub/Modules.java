package com.garbelix.sdk.kit.stub;

import android.app.Application;

import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;

/**
 * The SDK's feature modules of one set-up, as Kungfu hands them out; each area adds the getter of
 * its own.
 */
public class Modules {
    private final Application application;

    Modules(Application application) {
        this.application = application;
    }

    private final GPCStorage storage = new GPCStorage();
    private final GPCCompliance compliance = new GPCCompliance();
    private final GPCIncidentCollector incidentCollector = new GPCIncidentCollector();
    private final GPCRiskManagement riskManagement = new GPCRiskManagement();

    public GPCStorage getStorage() {
        return storage;
    }

    public GPCCompliance getCompliance() {
        return compliance;
    }

    public GPCIncidentCollector getIncidentCollector() {
        return incidentCollector;
    }

    public GPCRiskManagement getRiskManagement() {
        return riskManagement;
    }
}
