package gr.i2s.bluebridge.simul.model;

/**
 * One SFR band: the specific feeding rate at one temperature from one weight (g) up, in % of body weight a day.
 */
public class Sfr
{
  private final long temperature;
  private final double fromWeight;
  /**
   * This is a percentage of body weight a day. 2.0 on a 100 g fish is 2 g of food.
   */
  private final double value;

  public Sfr(long temperature, double fromWeight, double value)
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
