/*
 * Builds a Scenario by hand, runs ScenarioExecutor on it in place, and prints the results read
 * back from the same object.
 */
package gr.i2s.bluebridge.simul.calc;

import gr.i2s.bluebridge.simul.model.Fcr;
import gr.i2s.bluebridge.simul.model.Mortality;
import gr.i2s.bluebridge.simul.model.Scenario;
import gr.i2s.bluebridge.simul.model.Sfr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Runs a made-up scenario: 10000 fish of 20 g from March to June, at 16, 19 and 22 degrees across
 * the half months, with three weight bands at each temperature.
 */
public class ScenarioExample
{
  public static void main(String[] args) throws Exception
  {
    // Parses in the default time zone, so each date becomes local midnight.
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Scenario scenario = new Scenario();
    scenario.setStartDate(format.parse("2026-03-01"));
    scenario.setTargetDate(format.parse("2026-06-30"));
    scenario.setWeight(20);
    scenario.setFishNo(10000);
    // Maps half months to degrees: indices 0 to 6 give 16 up to 15 April, 7 to 9 give 19 from 16
    // April to 31 May, and 10 onward give 22 from June. The run therefore sees all three
    // temperatures.
    scenario.setModelTemperature(new Integer[] {16, 16, 16, 16, 16, 16, 16, 19, 19, 19, 22, 22, 22, 22, 22, 22, 22, 22, 19, 19, 19, 16, 16, 16});
    scenario.setFcrs(new ArrayList<Fcr>());
    scenario.setSfrs(new ArrayList<Sfr>());
    scenario.setMortalities(new ArrayList<Mortality>());
    // Covers every value in the array above, so each simulated day has bands.
    final long[] temperatures = {16, 19, 22};
    for (int i = 0; i < temperatures.length; i++)
    {
      // Rates rise with temperature and fall with weight; for i = 2 (22 degrees) they are 3.0, 2.1
      // and 1.4 %.
      scenario.getSfrs().add(new Sfr(temperatures[i], 0, 2.0 + 0.5 * i));
      scenario.getSfrs().add(new Sfr(temperatures[i], 50, 1.5 + 0.3 * i));
      scenario.getSfrs().add(new Sfr(temperatures[i], 150, 1.0 + 0.2 * i));
      scenario.getFcrs().add(new Fcr(temperatures[i], 0, 1.2));
      scenario.getFcrs().add(new Fcr(temperatures[i], 50, 1.5));
      scenario.getFcrs().add(new Fcr(temperatures[i], 150, 1.8));
      scenario.getMortalities().add(new Mortality(temperatures[i], 0, 0.05));
      scenario.getMortalities().add(new Mortality(temperatures[i], 50, 0.03));
    }

    new ScenarioExecutor(scenario).run();

    System.out.printf("final weight %.2f g%n", scenario.getResultsWeight());
    System.out.printf("economic FCR %.3f, biological FCR %.3f%n", scenario.getResultsEconFCR(), scenario.getResultsBiolFCR());
    // The doubled percent sign prints a literal percent sign.
    System.out.printf("mortality %.2f %%%n", scenario.getResultsMortality());
    // Index 0 is weight, 1 is FCR and 2 is monthly food.
    final String[] series = scenario.getResultsGraphData().split("gri2sbbridge");
    System.out.println("weight by day: " + series[0]);
    System.out.println("FCR by day: " + series[1]);
    System.out.println("food by month (kg): " + series[2]);
  }
}
