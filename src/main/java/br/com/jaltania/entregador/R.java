package br.com.jaltania.entregador;

/**
 * Wrapper class for the resources of this project.
 */
public final class R {
  private R() {
  }

  /**
   * Wrapper class for color resources.
   */
  public static final class color {
    public static int black = 2130968578;

    public static int ic_launcher_background = 2130968592;

    public static int pede_qr_red = 2130968595;

    public static int purple_200 = 2130968596;

    public static int purple_500 = 2130968597;

    public static int purple_700 = 2130968598;

    public static int teal_200 = 2130968599;

    public static int teal_700 = 2130968600;

    public static int white = 2130968603;

    private color() {
    }
  }

  /**
   * Wrapper class for drawable resources.
   */
  public static final class drawable {
    public static int delivery_dining = 2131099671;

    public static int fundo_a = 2131099672;

    public static int fundo_b = 2131099673;

    public static int fundo_c = 2131099674;

    public static int fundo_d = 2131099675;

    public static int fundo_e = 2131099676;

    public static int ic_batch = 2131099679;

    public static int ic_chat = 2131099686;

    public static int ic_launcher_background = 2131099687;

    public static int ic_launcher_foreground = 2131099688;

    public static int ic_map_error = 2131099689;

    public static int ic_marker = 2131099690;

    public static int ic_marker_client = 2131099691;

    public static int ic_marker_deliveryman = 2131099692;

    public static int ic_marker_restaurant = 2131099693;

    public static int ic_notification_delivery = 2131099698;

    public static int ic_star = 2131099699;

    public static int ic_star_metade = 2131099700;

    public static int logo_jaltania_branco = 2131099701;

    public static int logo_jaltania_laranja = 2131099702;

    public static int logo_portal_entregador = 2131099703;

    public static int sem_imagem = 2131099731;

    private drawable() {
    }
  }

  /**
   * Wrapper class for mipmap resources.
   */
  public static final class mipmap {
    public static int ic_launcher = 2131361792;

    public static int ic_launcher_foreground = 2131361793;

    public static int ic_launcher_round = 2131361794;

    private mipmap() {
    }
  }

  /**
   * Wrapper class for raw resources.
   */
  public static final class raw {
    public static int notificacao_entrega = 2131427329;

    private raw() {
    }
  }

  /**
   * Wrapper class for string resources.
   */
  public static final class string {
    public static int app_name = 2131492867;

    public static int gcm_defaultSenderId = 2131492927;

    public static int google_api_key = 2131492928;

    public static int google_app_id = 2131492929;

    public static int google_crash_reporting_api_key = 2131492930;

    public static int google_storage_bucket = 2131492931;

    public static int project_id = 2131493028;

    private string() {
    }
  }

  /**
   * Wrapper class for style resources.
   */
  public static final class style {
    public static int Theme_JaltaNia = 2131558408;

    private style() {
    }
  }

  /**
   * Wrapper class for xml resources.
   */
  public static final class xml {
    public static int backup_rules = 2131689472;

    public static int data_extraction_rules = 2131689473;

    public static int provider_paths = 2131689475;

    private xml() {
    }
  }
}
