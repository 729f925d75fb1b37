package ru.dorberio.allosetia.map.mapBox.Extended;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Класс для определения находится ли участок маршрута (отрезок полилинии) внутри окружности/радиуса */
class LineInnerCircle {

    private double r;
    private LatLng center;

    public LineInnerCircle(LatLng circleCenter, double radiusCircle){
        center = circleCenter;
        r = radiusCircle;
    }

    public boolean isLineInnerCircle(Transport.LatLngSerial startRoutLine, Transport.LatLngSerial endRoutLine){

        //координаты вектора
        double ax, ay, bx, by;

        //сдвиг центра круга на начало координат
        ax = startRoutLine.getLatitude() - center.getLatitude();
        ay = startRoutLine.getLongitude() - center.getLongitude();

        bx = endRoutLine.getLatitude() - center.getLatitude();
        by = endRoutLine.getLongitude() - center.getLongitude();

        //вектор направления отрезка
        double lx, ly;
        lx = bx - ax;
        ly = by - ay;

        //квадрат расстояния до центра: A*t^2 + B*t + C, t в [0, 1]
        double A, B, C;
        A = lx * lx + ly * ly;
        B = (lx * ax + ly * ay) * 2;
        C = ax * ax + ay * ay - r * r;

        // The vertex of the parabola is at t = −B/(2A). When it is below 0 the minimum is at t =
        // 0.
        if (-B < 0) {
            //ближайшая к центру точка - начало отрезка
            return C < 0;
        }
        // When t is in [0,1), the minimum value is C − B²/(4A). Multiplying by 4A > 0 gives this
        // test. A zero-length segment (A = 0) never gets here, because then B = 0.
        if (-B < 2 * A) {
            //ближайшая к центру точка лежит внутри отрезка
            return A * 4 * C - B * B < 0;
        }
        //ближайшая к центру точка - конец отрезка
        return A + B + C < 0;

    }

}
