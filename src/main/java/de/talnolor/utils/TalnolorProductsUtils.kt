package de.talnolor.utils

/** Product sets of a request: bit i stands for product class i; as text the set is its decimal number, empty for all (0). */
object TalnolorProductsUtils {
    @JvmStatic
    fun getProductSetAsString(products: Int): String = if (products == 0) "" else products.toString()

    @JvmStatic
    fun getProductSetAsInt(products: String?): Int = products?.toIntOrNull() ?: 0
}
