package de.talnolor.tariff.filters.config

/** The configuration of the tariff filters (reduction, traveller, usage, comfort) a tariff offers. */
class TariffFilterConfig
