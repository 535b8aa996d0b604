package gr.i2s.bluebridge.simul.model;

/**
 * One FCR band: the feed conversion ratio at one temperature from one weight (g) up, as the daily
 * results show it (1.5).
 */
public class Fcr
{
  /**
   * Matched against the whole-degree entries of Scenario's modelTemperature, which are Integer,
   * not long.
   */
  private final long temperature;
  /**
   * This is an inclusive lower bound in grams. The tests expect a fish of exactly this weight to
   * take this band.
   */
  private final double fromWeight;
  /**
   * This is food per gram of growth. For example, 1.01 g of food at FCR 2 gives 0.505 g of growth.
   */
  private final double value;

  public Fcr(long temperature, double fromWeight, double value)
  {
    this.temperature = temperature;
    this.fromWeight = fromWeight;
    this.value = value;
  }

  public long getTemperature()
  {
    return temperature;
  }

  public double getFromWeight()
  {
    return fromWeight;
  }

  public double getValue()
  {
    return value;
  }
}
