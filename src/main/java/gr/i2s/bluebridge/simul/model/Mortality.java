package gr.i2s.bluebridge.simul.model;

/**
 * One mortality band: the daily mortality at one temperature from one weight (g) up, in % of the fish a day.
 */
public class Mortality
{
  private final long temperature;
  private final double fromWeight;
  /**
   * This is a percentage, not a fraction. 0.1 over 1000 fish gives 1 dead, and part of a fish is
   * dropped, so 999 fish give none.
   */
  private final double value;

  public Mortality(long temperature, double fromWeight, double value)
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
