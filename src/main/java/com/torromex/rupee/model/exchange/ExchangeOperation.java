/*
 * Immutable record of one exchange trade: its direction, the rate applied, the People moved and
 * the dollars moved. The numeric codes of OperationType are what gets saved, and restoring looks
 * them up by declaration position, so the two must stay equal.
 */
package com.torromex.rupee.model.exchange;

import com.torromex.rupee.model.People;

class ExchangeOperation {
    public enum OperationType{
        OPERATION_TYPE_BUY(0),
        OPERATION_TYPE_SELL(1);

        //region private field
        private final int value;
        //endregion

        OperationType(int i) {
            value = i;
        }
        public int getValue(){ return value; }
    }

    //region public fields
    public final OperationType operationType;
    public final double currentCourse;
    public final People peopleAmount;
    public final People dollarAmount;
    //endregion

    //region constructors
    public ExchangeOperation(OperationType type, double course, People peopleAmount, People dollarAmount){
        operationType = type;
        currentCourse = course;
        this.peopleAmount = peopleAmount;
        this.dollarAmount = dollarAmount;
    }
    //endregion
}
