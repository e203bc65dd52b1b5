package com.torromex.utils;

/**
 * Fixed-size ring: after size adds, the oldest slot is overwritten. A size of 0 makes add throw.
 */
public class CircleArray<T> {

//###########################Fields###############################
    private int index = -1;
    private Object[] array;

//###########################Constructors###############################
    public CircleArray(int size) {
        this.array = new Object[size];
    }

//###########################Public methods###############################
    public void clear(){
        for(int i = 0; i < array.length; i++) {
            array[i] = null;
        }

        index = -1;
    }

    /**
     * добавляет значение, при условии что начальный массив объектов не нулевой.
     * @param object - инициализирует значеие массива под индексом index.
     */
    public void add(T object){
        index++;

        if (index == array.length) {
            index = 0;
        }

        array[index] = object;
    }

    /*
     возвращаем последнее значение по текущему индексу
     @return Значение под индексом index.
     */
    public T getLast(){
        // Requires at least one add since construction or clear; at index -1 this throws.
        return (T) array[index];
    }

    /**
     * возвращаем первое значение по текущему индексу
     * @return первое значение - если индекс + 1 не вышел за пределы массива; иначе - первый индекс.
     */
    public T getFirst(){
        // Once the ring has wrapped, the slot after index holds the oldest value; before that it
        // is null and slot 0 is the oldest. Size 3, adds a,b → a; adds a,b,c,d → b.
        int nextIndex = index + 1;

        return ((nextIndex < array.length) && (array[nextIndex] != null)) ?
                (T) array[nextIndex] : (T) array[0];
    }
}
