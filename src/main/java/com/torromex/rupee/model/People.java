/*
 * Wraps a single double quantity with arithmetic that returns new instances and a formatted text
 * form. Every constructor and setValue(double) replace NaN with 0, so results never carry NaN
 * forward; for example, multiplying an infinite value by 0 gives NaN, which becomes 0.
 */
package com.torromex.rupee.model;

import com.torromex.rupee.Common;

public class People {

    private static final String CDR_VALUE = "people_value";

    private double value;

    public People() {
        this.value = 0;
    }

    /**
     * A null source leaves the value at 0 from the delegated constructor.
     */
    public People(People people) {
        this();

        if (people == null) return;

        this.value = people.value;

        if (Double.isNaN(getValue())) {
            this.setValue(new People(0));
        }
    }

    public People(double value) {
        this.value = value;

        if (Double.isNaN(getValue())) {
            this.setValue(0);
        }
    }

    public double getValue() {
        return this.value;
    }

    /**
     * Copies without the NaN check, since the source already passed that check when it was built.
     */
    public void setValue(People people) {
        this.value = people.value;
    }

    public void setValue(double _value){
       this.value = _value;

       if (Double.isNaN(getValue())) {
           this.setValue(new People(0));
       }
    }

    public People multiply(People people) {
        return new People(this.value * people.value);
    }

    public People multiply(int m) {
        return new People(this.value * m);
    }

    public People multiply(long m){
        return new People(this.value * m);
    }

    public People multiply(double m){
        return new People(this.value * m);
    }

    public People sum(People people) {
        return new People(this.value + people.value);
    }

    public People sum(int val) {
        return new People(this.value + val);
    }

    public People sum(double val) {
        return new People(this.value + val);
    }

    /**
     * Returns string representation for people value
     */
    public String toParsedString() {

        Common.PeopleStructure peopleStructure = Common.parsePeople(this, false);

        // A positive parsed multiplier is shown in brackets before the value, e.g. multiplier 2
        // and value 15 give "[2] 15"; otherwise only the value is printed.
        if (peopleStructure.getMultiplier() > 0) {
            return String.format("[%d] %d", peopleStructure.getMultiplier(), peopleStructure.getValue());
        }

        return String.format("%d", peopleStructure.getValue());
    }
}
