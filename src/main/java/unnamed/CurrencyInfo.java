/*
 * Holder for a currency type, amount and name; toString labels them with offers_currency_ prefixes
 * and quotes the name.
 */
package unnamed;

public class CurrencyInfo {
    public int currencyType;
    public long currencyAmount;
    public String currencyName;

    @Override
    public final String toString() {
        return "CurrencyInfo{" +
                "offers_currency_type=" + currencyType +
                ", offers_currency_amount=" + currencyAmount +
                ", offers_currency_name='" + currencyName + '\'' +
                '}';
    }
}
