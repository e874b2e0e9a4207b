package app.talnolor

/** The kinds of tariff whose tickets come from the EOS mobile shop: by serial, by relation or by product. */
enum class TariffKind {
    TARIFF_WITH_EOS_MOBILE_SHOP_SERIAL,
    TARIFF_WITH_EOS_MOBILE_SHOP_RELATION,
    TARIFF_WITH_EOS_MOBILE_SHOP_PROD,
}
