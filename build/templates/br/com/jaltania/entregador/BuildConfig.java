package br.com.jaltania.entregador;

/**
 * Settings filled in by the build (pom.xml properties). The service addresses default to the stub
 * server of stubs/server on this machine; build with -Dstub.host=... -Dstub.port=... to change them.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "br.com.jaltania.entregador";

  public static final String API_BASE_URL = "http://${stub.host}:${stub.port}/api/";

  public static final String VIACEP_BASE_URL = "http://${stub.host}:${stub.port}/viacep/";

  public static final String OSRM_SERVICE_URL = "http://${stub.host}:${stub.port}/osrm/route/v1/driving/";

  public static final String NOMINATIM_SERVICE_URL = "http://${stub.host}:${stub.port}/nominatim/";

  private BuildConfig() {
  }
}
