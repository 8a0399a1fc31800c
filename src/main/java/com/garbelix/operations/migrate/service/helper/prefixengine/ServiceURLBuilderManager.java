/*
 * Builds and holds the URL builder for API gateway requests, and keeps per-rule server list models
 * current from configuration metadata. onPreInit registers one parser per RuleType and subscribes
 * to two notifications. onNotification pulls metadata from either payload and hands it to
 * processMetaData, which runs every registered parser and stores each result in serverListModels.
 * getServiceURLBuilder creates the gateway builder on its first call from the model for the
 * requested rule type and reuses it afterwards. onDestroy clears the models and unsubscribes.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.operations.migrate.service.helper.prefixengine.ag.APIGatewayRuleParse;
import com.garbelix.operations.migrate.service.helper.prefixengine.ag.APIGatewayURLBuilder;
import com.garbelix.operations.migrate.service.helper.prefixengine.ag.APIGatewayURLsMatcher;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description 获取不同的 ServiceURLBuilder
 */
public class ServiceURLBuilderManager implements NotificationCenter.Observer, Module {

  public static final String TAG = "URLBuilderManager";
  public ServiceURLBuilder serviceURLBuilderPMS;
  public ServiceURLBuilder serviceURLBuilderUMS;
  public ServiceURLBuilder serviceURLBuilderAG;
  /**
   * Maps each rule type to the model its parser last produced; a value can be null when parsing
   * returned nothing.
   */
  public Map<RuleType, IServerListModel> serverListModels = new HashMap<>();
  /**
   * Null until onPreInit or setParses assigns it.
   */
  public Map<RuleType, RuleParse> parses;

  public Map<RuleType, RuleParse> getParses() {
    return parses;
  }

  public Map<RuleType, IServerListModel> getServerListModels() {
    return serverListModels;
  }

  /**
   * The first call builds the gateway builder, seeds its prefixes from the pick prefixes of the
   * model for ruleType, and keeps it in serviceURLBuilderAG. Every later call returns that same
   * instance with only the path replaced. From then on configration and ruleType are unused, and
   * later changes to serverListModels do not reach the builder through this method.
   */
  public ServiceURLBuilder getServiceURLBuilder(Configuration configration, RuleType ruleType, String path) {
    ServiceURLBuilder urlBuilder = serviceURLBuilderAG;
    if (null != urlBuilder) {
      // Because the same instance is returned each time, this setPath also changes the path seen
      // by any earlier caller still holding it.
      urlBuilder.setPath(path);
      return urlBuilder;
    }
    serviceURLBuilderAG = new APIGatewayURLBuilder(new APIGatewayURLsMatcher(configration));


    // With no model for ruleType, the builder starts with an empty prefix list.
    List<LinkInfo> prefixes = new ArrayList<>();
    if (serverListModels != null) {
      IServerListModel serverListModel = serverListModels.get(ruleType);
      if (serverListModel != null) {
        // The prefixes are copied into a new list, so the builder does not hold the model's own
        // collection.
        prefixes.addAll(serverListModel.getPickPrefix());

      }
    }
    serviceURLBuilderAG.setPrefixes(prefixes);
    serviceURLBuilderAG.setPath(path);
    return serviceURLBuilderAG;
  }

  public ServiceURLBuilder getServiceURLBuilderAG() {
    return serviceURLBuilderAG;
  }

  public ServiceURLBuilder getServiceURLBuilderPMS() {
    return serviceURLBuilderPMS;
  }

  public ServiceURLBuilder getServiceURLBuilderUMS() {
    return serviceURLBuilderUMS;
  }


  @Override
  public void onPreInit(Context context, Configuration configuration) {
    String primaryAppConfigEvent = "primary_app_config_notification";
    // parses exists only after onPreInit. Before that, processMetaData hits a null map inside its
    // try and only logs the error.
    parses = new HashMap<>();
    parses.put(RuleType.APIGATEWAY, new APIGatewayRuleParse(context));

    // Both notifications lead to processMetaData, so either one can refresh the server list
    // models.
    ModulesManager.notificationCenter().addObserver(primaryAppConfigEvent, this);
    ModulesManager.notificationCenter().addObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", this);
  }

  @Override
  public void onInitFinish() {

  }

  @Override
  public void onAsyncInit() {

  }

  @Override
  public void onSessionIdChange(String oldSessionId, String newSessionId) {

  }

  @Override
  public void onIGXIdChange(String oldIGXId, String newIGXId) {

  }

  @Override
  public void onGameIdChange(String oldGameId, String newGameId) {

  }

  @Override
  public void onDestroy() {
    // Only the models are cleared; parses and the cached gateway builder keep their current
    // values.
    serverListModels.clear();
    String primaryAppConfigEvent = "primary_app_config_notification";
    // These names must match those passed to addObserver in onPreInit, or the observer stays
    // registered.
    ModulesManager.notificationCenter().removeObserver(primaryAppConfigEvent, this);
    ModulesManager.notificationCenter().removeObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", this);


  }

  /**
   * Empty metadata returns at once and leaves the existing models untouched. Every registered
   * parser reads the same JSON object; with only APIGATEWAY registered, one result replaces the
   * previous APIGATEWAY entry.
   */
  public void processMetaData(String metaData) {
    if (TextUtils.isEmpty(metaData)) {
      return;
    }
    try {

      JSONObject metaDataJson = new JSONObject(metaData);
      Set<RuleType> ruleTypes = parses.keySet();
      for (RuleType ruleType : ruleTypes) {
        RuleParse ruleParse = parses.get(ruleType);
        IServerListModel iServerListModel = ruleParse.parse(metaDataJson);
        if (iServerListModel != null) {
          Log.i(TAG, "ServiceRule-mode:" + iServerListModel.getSalRuleMode());
        } else {

          Log.e(TAG, "type:" + ruleType + ", ServiceRule is null!");
        }
        // A null result is stored too, replacing any earlier model, so a first
        // getServiceURLBuilder call then finds no prefixes for that type. An exception from one
        // parser stops the loop, and rule types after it keep their previous models.
        serverListModels.put(ruleType, iServerListModel);
      }
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  @Override
  public void onNotification(Notification notification) {
    Log.d(TAG, "onNotification");
    if (notification == null) {
      return;
    }
    String primaryAppConfigEvent = "primary_app_config_notification";
    if (primaryAppConfigEvent.equals(notification.getName())) {
      LoadedPrimaryAppConfigEvent appConfigEvent;
      // The payload type is checked before the cast, and an unexpected object is logged and
      // ignored.
      if (notification.getObject() instanceof LoadedPrimaryAppConfigEvent) {
        appConfigEvent = (LoadedPrimaryAppConfigEvent) notification.getObject();
        processMetaData(appConfigEvent.getPrimaryAppConfig().getMetaData());
      } else {
        Log.e(TAG, "error type:" + notification.getObject());
      }

    } else if ("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1".equals(notification.getName())) {
      GPCSyncConfigration syncConfiguration;
      if (notification.getObject() instanceof GPCSyncConfigration) {
        syncConfiguration = (GPCSyncConfigration) notification.getObject();
        processMetaData(syncConfiguration.getMetaConfig());
      } else {
        Log.e(TAG, "error type:" + notification.getObject());
      }

    }


  }

  public void setParses(Map<RuleType, RuleParse> parses) {
    this.parses = parses;
  }

  public void setServerListModels(Map<RuleType, IServerListModel> serverListModels) {
    this.serverListModels = serverListModels;
  }

  public void setServiceURLBuilderAG(ServiceURLBuilder serviceURLBuilderAG) {
    this.serviceURLBuilderAG = serviceURLBuilderAG;
  }

  public void setServiceURLBuilderPMS(ServiceURLBuilder serviceURLBuilderPMS) {
    this.serviceURLBuilderPMS = serviceURLBuilderPMS;
  }

  public void setServiceURLBuilderUMS(ServiceURLBuilder serviceURLBuilderUMS) {
    this.serviceURLBuilderUMS = serviceURLBuilderUMS;
  }

  /**
   * Changes the pick prefix on the stored model only; a gateway builder that already exists keeps
   * the prefixes it was given.
   */
  public void setPickPrefix(RuleType ruleType, LinkInfo pickPrefix) {
    if (serverListModels == null) {
      Log.d(TAG, "setPickPrefix serverListModels is null.");
      return;
    }
    IServerListModel model = serverListModels.get(ruleType);
    if (model != null) {
      model.setPickPrefix(pickPrefix);
    }
  }
}
