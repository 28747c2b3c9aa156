{
 "weather": {
  "temperature": 18,
  "pressure": 1016,
  "humidity": 55,
  "visibility": 20000,
  "wind": {
   "speed": 3,
   "direction": 240
  },
  "sky": {
   "clouds": "partlyCloudy",
   "description": "Partly cloudy"
  },
  "updateTime": 1400137200000
 }
}
